// Retro: half desaturated, yellowed, lower contrast.
void main(){
vec4 c=texture2D(hl_images[0],hlf_texcoord);
float l=dot(c.rgb,vec3(0.299,0.587,0.114));
vec3 r=mix(c.rgb,vec3(l),0.5)*vec3(1.08,1.0,0.80);
r=(r-0.5)*0.85+0.5;
gl_FragColor=vec4(clamp(r,0.0,1.0),c.a);
}
